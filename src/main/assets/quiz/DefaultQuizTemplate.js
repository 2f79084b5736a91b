/* Page side of the default quiz template: the app calls setSelectOption(position) when an option is chosen in
   its footer, and showCorrectOptions(question) on the review page (isResultPage), with the question's JSON. */
function setSelectOption(position) {
  var option = $('.option[data-position="' + position + '"]');
  if (questionType == 'MultiSelect') {
    option.toggleClass('selected');
  } else {
    $('.option').removeClass('selected');
    option.addClass('selected');
  }
}

function propertyOf(option, name) {
  var list = [].concat(option.properties.property), value = null;
  $.each(list, function (i, p) { if (p.name == name) { value = String(p.value); } });
  return value;
}

function showCorrectOptions(question) {
  var options = [].concat(question.options.option);
  $.each(options, function (i, option) {
    var view = $('.option[data-position="' + i + '"]');
    if (propertyOf(option, 'Correct') == 'true') {
      view.addClass('correct');
    } else if (propertyOf(option, 'Selected') == 'true') {
      view.addClass('wrong');
    }
  });
}

$(function () {
  if (typeof isResultPage != 'undefined' && isResultPage) {
    $('.option').removeAttr('href');
  }
});
