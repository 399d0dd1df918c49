<?php
// Signs in with e-mail and password: OK:::<iduser>, or ERROR.
require __DIR__ . '/db.php';
$u = q('SELECT iduser FROM user WHERE email = ? AND pass = ?', [param('email'), param('pass')])->fetch();
echo $u ? 'OK:::' . $u['iduser'] : 'ERROR';
