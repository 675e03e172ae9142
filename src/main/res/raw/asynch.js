// asynch.js
