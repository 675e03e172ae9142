// errhandling.js
