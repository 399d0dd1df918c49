<?php
// funcion 1: sets the work point of lus.
require __DIR__ . '/db.php';
if (param('funcion') === '1') {
    q('UPDATE user SET latwk = ?, lngwk = ? WHERE iduser = ?', [param('lat'), param('lng'), param('lus')]);
}
echo 'OK';
