<?php
// The info rows of idback, newest first: type 1 carries its text Base64-encoded, type 2 a picture URL.
require __DIR__ . '/db.php';
$rows = [];
foreach (q('SELECT i.*, u.name, u.lastname, u.picture, u.lat, u.lon FROM info i JOIN user u ON u.iduser = i.user WHERE i.idback = ? ORDER BY i.idinfo DESC', [param('idback')]) as $i) {
    $rows[] = [
        'idinfo' => (string) $i['idinfo'], 'user' => (string) $i['user'], 'name' => $i['name'],
        'lastname' => $i['lastname'], 'picture' => url($i['picture'] ?: 'pics/user.png'), 'type' => $i['type'],
        'lat' => (string) $i['lat'], 'lon' => (string) $i['lon'], 'date' => $i['date'],
        'info' => $i['type'] === '1' ? base64_encode($i['info']) : url($i['info']),
    ];
}
reply($rows);
