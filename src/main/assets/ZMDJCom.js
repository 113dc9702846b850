/* Bridge between the page and the app, injected by ZmdjWebView after each page load.
   It reaches the app as one line of a javascript: URL, so it uses no line comments and no percent signs.
   Page to app: ZmdjCom.Bridge.send(type, data, callback) calls ZmdjNaCom.jsGetData and returns what WebViewApi.exec returns.
   App to page: the app calls ZmdjCom.Bridge.naGetData(msg); the handler set with ZmdjCom.Bridge.on(type, handler) runs,
   and its result goes back when the app asked for a reply. */
(function () {
    if (window.ZmdjCom && window.ZmdjCom.Bridge) {
        return;
    }
    var callbacks = {};
    var handlers = {};
    var count = 0;

    function post(msg) {
        return window.ZmdjNaCom.jsGetData(JSON.stringify(msg));
    }

    window.ZmdjCom = window.ZmdjCom || {};
    window.ZmdjCom.Bridge = {
        send: function (type, data, callback) {
            var msg = { type: type, data: data, callbackId: "", responseId: "" };
            if (typeof callback === "function") {
                count = count + 1;
                msg.callbackId = "ZmdjJs_" + count + "_" + new Date().getTime();
                callbacks[msg.callbackId] = callback;
            }
            return post(msg);
        },
        on: function (type, handler) {
            handlers[type] = handler;
        },
        naGetData: function (msg) {
            if (msg.responseId) {
                var callback = callbacks[msg.responseId];
                delete callbacks[msg.responseId];
                if (callback) {
                    callback(msg.data);
                }
                return;
            }
            var handler = handlers[msg.type];
            var result = handler ? handler(msg.data) : null;
            if (msg.callbackId) {
                post({ type: msg.type, data: result, callbackId: "", responseId: msg.callbackId });
            }
        }
    };
})();
