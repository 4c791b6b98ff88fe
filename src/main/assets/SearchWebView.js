/*
 * The reader's page script, placed in the head of every chapter. It reports the page count to the
 * HTMLOUT bridge, switches day and night colours, highlights the selection or the search hits and
 * keeps in out2 the body markup that the reader shows back to the bridge.
 * (BookReader inserts this text with replaceFirst, so it holds no dollar sign and no backslash.)
 */
var out2 = '';
var highlightColors = ['', '#00FFFF', '#FF69B4', '#FFFF00', '#90EE90', '#D3D3D3', '#FF00FF', '#40E0D0'];

function textNodes() {
	var nodes = [];
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
	while (walker.nextNode()) {
		nodes.push(walker.currentNode);
	}
	return nodes;
}

// Wraps length characters of the text node from start in a coloured span and returns the span.
function wrap(node, start, length, color) {
	var range = document.createRange();
	range.setStart(node, start);
	range.setEnd(node, start + length);
	var span = document.createElement('span');
	span.className = 'MyAppHighlight';
	span.style.backgroundColor = color;
	range.surroundContents(span);
	return span;
}

window.addEventListener('load', function () {
	out2 = document.body.innerHTML;
	window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);
});

window.makeNightMode = function () {
	document.body.style.backgroundColor = '#000000';
	document.body.style.color = '#FFFFFF';
	out2 = document.body.innerHTML;
};

window.makeDayMode = function () {
	document.body.style.backgroundColor = '';
	document.body.style.color = '';
	out2 = document.body.innerHTML;
};

// Colour n (1 to 7) on the selection; the reader stores it under the index of its text node.
window.MyApp_HighlightThisOccurenceOfString = function (n) {
	var selection = window.getSelection();
	if (selection.rangeCount == 0 || selection.isCollapsed) {
		return;
	}
	var range = selection.getRangeAt(0);
	var node = range.startContainer;
	if (node.nodeType != Node.TEXT_NODE) {
		return;
	}
	var index = textNodes().indexOf(node);
	var end = (node == range.endContainer) ? range.endOffset : node.length;
	wrap(node, range.startOffset, end - range.startOffset, highlightColors[n]);
	selection.removeAllRanges();
	out2 = document.body.innerHTML;
	window.HTMLOUT.saveNodeNumber(index + ',' + n);
};

// Applies a stored highlight: the text is looked for from its text node on, since earlier
// highlights split nodes.
window.reHighlightWhatWasHighlighted = function (node, offset, color, text) {
	var nodes = textNodes();
	for (var i = Math.max(0, Math.min(node, nodes.length - 1)); i < nodes.length; i++) {
		var at = nodes[i].data.indexOf(text);
		if (text && at >= 0) {
			wrap(nodes[i], at, text.length, highlightColors[color]);
			break;
		}
	}
	out2 = document.body.innerHTML;
};

// Marks every occurrence of the query and its letter-form variants.
window.MyApp_HighlightAllOccurencesOfStrings = function () {
	var nodes = textNodes();
	for (var i = 0; i < nodes.length; i++) {
		var node = nodes[i];
		for (var w = 0; w < arguments.length; w++) {
			var word = arguments[w];
			while (word && node && node.nodeType == Node.TEXT_NODE && node.data.indexOf(word) >= 0) {
				node = wrap(node, node.data.indexOf(word), word.length, '#FFFF00').nextSibling;
			}
		}
	}
	out2 = document.body.innerHTML;
};

// A long press starts a selection on the word under the touch point.
var android = {
	selection: {
		startTouch: function (x, y) {
			var range = document.caretRangeFromPoint(x, y);
			if (range) {
				var selection = window.getSelection();
				selection.removeAllRanges();
				selection.addRange(range);
				selection.modify('move', 'backward', 'word');
				selection.modify('extend', 'forward', 'word');
			}
		}
	}
};
