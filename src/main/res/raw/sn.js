// sn.js
