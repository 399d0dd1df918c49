<?php
// The favourites of lus, newest first.
require __DIR__ . '/db.php';
$rows = [];
foreach (q('SELECT u.*, a.date AS added FROM agenda a JOIN user u ON u.iduser = a.fav WHERE a.iduser = ? ORDER BY a.date DESC', [param('lus')]) as $u) {
    $rows[] = [
        'iduser' => (string) $u['iduser'], 'picture' => url($u['picture']), 'name' => $u['name'],
        'lastname' => $u['lastname'], 'company' => $u['company'], 'position' => $u['position'],
        'lat' => (string) $u['lat'], 'lon' => (string) $u['lon'], 'date' => $u['added'],
    ];
}
reply($rows);
