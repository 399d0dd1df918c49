<?php
// funcion 1: lus gives speaker vote stars (replacing any earlier); 2: lus asks the question ask about item.
require __DIR__ . '/db.php';
if (param('funcion') === '1') {
    q('INSERT OR REPLACE INTO vote (iduser, speaker, vote) VALUES (?, ?, ?)', [param('lus'), param('speaker'), param('vote')]);
} elseif (param('funcion') === '2') {
    q('INSERT INTO question (iduser, item, ask) VALUES (?, ?, ?)', [param('lus'), param('item'), param('ask')]);
}
echo 'OK';
