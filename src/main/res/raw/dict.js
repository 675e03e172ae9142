// dict.js
