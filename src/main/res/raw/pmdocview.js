// pmdocview.js
