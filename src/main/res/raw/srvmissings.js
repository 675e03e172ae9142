// srvmissings.js
