// drawables.js
