<?php
// The backs (event points) within mt metres of lus, nearest first.
require __DIR__ . '/db.php';
$me = user_row(param('lus'));
$rows = [];
if ($me) {
    foreach (q('SELECT * FROM back') as $b) {
        $d = distance($me['lat'], $me['lon'], $b['lat'], $b['lon']);
        if ($d <= (float) param('mt')) {
            $rows[] = ['idback' => (string) $b['idback'], 'name' => $b['name'], 'owner' => (string) $b['owner'],
                'logo' => url($b['logo']), 'd' => $d];
        }
    }
}
usort($rows, function ($a, $b) { return $a['d'] <=> $b['d']; });
foreach ($rows as &$row) {
    unset($row['d']);
}
reply($rows);
