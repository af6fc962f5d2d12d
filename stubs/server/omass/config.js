// Stand-in for the page server: the omass page's config.js as the server serves it.
var config = {"version": "1.0.0"};
