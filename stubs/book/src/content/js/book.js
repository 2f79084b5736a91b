/* Hooks the reader screens call: Pptrl_addBookMark(title), storeLastRead(), navigateToAnchorName(id).
   The first two hand this page to the bookmarks (ma06) and continue-reading (ma09) apps; the page's own
   link is added by the reader, as neither link names a contextkey. */
function Pptrl_addBookMark(title) {
  var bookmark = { BookmarkTitle: decodeURIComponent(title.replace(/\+/g, ' ')), BookmarkSubTitle: document.title, CanDelete: 'true' };
  location.href = 'papertrell://executeInComponent/ma06?method=addBookmark&parameters=' + encodeURIComponent(JSON.stringify(bookmark));
}
function storeLastRead() { location.href = 'papertrell://executeInComponent/ma09?method=lastread&type=override'; }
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
