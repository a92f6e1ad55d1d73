// 富文本编辑器的页面脚本：RichEditor.java 调用 RE.*，内容和样式经 JS 接口 RichEditor 报回
var RE = {};
RE.editor = document.getElementById('editor');

RE.changed = function() {
    window.RichEditor.onChange(RE.editor.innerHTML);
    RE.state();
};

RE.state = function() {
    var types = [];
    ['bold', 'italic', 'underline', 'justifyLeft', 'justifyCenter', 'justifyRight'].forEach(function(c) {
        if (document.queryCommandState(c)) types.push(c.toUpperCase());
    });
    var size = parseInt(document.queryCommandValue('fontSize'), 10);
    if (size > 3) types.push('BIG');
    if (size < 3) types.push('SMALL');
    var sel = window.getSelection();
    window.RichEditor.onState(sel ? sel.toString() : '', types.join(','));
};

RE.setHtml = function(html) { RE.editor.innerHTML = html; };
RE.focus = function() { RE.editor.focus(); };
RE.setHeight = function(h) { RE.editor.style.minHeight = h; };
RE.setPadding = function(l, t, r, b) { RE.editor.style.padding = t + ' ' + r + ' ' + b + ' ' + l; };

RE.command = function(name, value) {
    RE.editor.focus();
    document.execCommand('styleWithCSS', false, name === 'hiliteColor');
    document.execCommand(name, false, value);
    RE.changed();
};
RE.setFontSize = function(size) { RE.command('fontSize', size); };

RE.insert = function(html) { RE.command('insertHTML', html); };
RE.escape = function(s) {
    return String(s).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;');
};
RE.insertImage = function(url, alt) { RE.insert('<img src="' + RE.escape(url) + '" alt="' + RE.escape(alt) + '"/><br/>'); };
RE.insertTodo = function() { RE.insert('<input type="checkbox"/>&nbsp;'); };
RE.insertLink = function(href, title) { RE.insert('<a href="' + RE.escape(href) + '">' + RE.escape(title) + '</a>'); };

RE.editor.addEventListener('input', RE.changed);
['keyup', 'click', 'touchend'].forEach(function(e) { RE.editor.addEventListener(e, RE.state); });
