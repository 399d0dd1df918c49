<?php
// funcion 1: removes addfav from the favourites of lus.
require __DIR__ . '/db.php';
if (param('funcion') === '1') {
    q('DELETE FROM agenda WHERE iduser = ? AND fav = ?', [param('lus'), param('addfav')]);
}
echo 'OK';
