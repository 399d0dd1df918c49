<?php
// idp: the menu of a back; elem=prog: the programme of item idi; else the boxes of item idi with
// the stars that lus gave each.
require __DIR__ . '/db.php';
$rows = [];
if (param('idp') !== '') {
    foreach (q('SELECT * FROM menu WHERE idback = ? ORDER BY pos', [param('idp')]) as $m) {
        $rows[] = ['id' => (string) $m['id'], 'name' => $m['name'], 'logo' => url($m['logo']), 'pos' => (string) $m['pos'],
            'icos' => $m['icos'], 'data' => $m['icos'] === 'more' ? url($m['data']) : $m['data'], 'mico' => $m['mico']];
    }
} elseif (param('elem') === 'prog') {
    foreach (q('SELECT * FROM prog WHERE idback = ? AND iditem = ? ORDER BY id', [param('idb'), param('idi')]) as $p) {
        $rows[] = ['id' => (string) $p['id'], 'type' => $p['type'], 'data' => $p['data']];
    }
} else {
    foreach (q('SELECT b.*, v.vote FROM box b LEFT JOIN vote v ON v.speaker = b.id AND v.iduser = ? WHERE b.iditem = ? ORDER BY b.id', [param('lus'), param('idi')]) as $b) {
        $rows[] = ['id' => (string) $b['id'], 'field1' => $b['field1'], 'field2' => $b['field2'], 'field3' => $b['field3'],
            'picture' => url($b['picture']), 'description' => $b['description'], 'vote' => $b['vote'] ?: '0'];
    }
}
reply($rows);
