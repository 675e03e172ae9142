// progress.js
