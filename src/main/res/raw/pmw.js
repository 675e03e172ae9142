// pmw.js
