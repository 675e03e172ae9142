// svgicon.js
