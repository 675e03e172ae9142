// alltools.js
