/* Hooks the reader screens call: Pptrl_addBookMark(title), storeLastRead(), navigateToAnchorName(id). */
function Pptrl_addBookMark(title) { document.title = title; }
function storeLastRead() { return document.title; }
function navigateToAnchorName(id) {
  var el = document.getElementById(String(id).replace(/^#/, ''));
  if (el) { el.scrollIntoView(); }
}
/* FF pages get ?Highlight=word from a search result: mark it once. */
(function () {
  var m = /[?&]Highlight=([^&#]*)/.exec(location.search);
  if (!m) { return; }
  var word = decodeURIComponent(m[1].replace(/\+/g, ' '));
  window.addEventListener('load', function () {
    document.body.innerHTML = document.body.innerHTML.split(word).join('<span class="highlight">' + word + '</span>');
  });
})();
