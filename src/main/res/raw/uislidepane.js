// uislidepane.js
