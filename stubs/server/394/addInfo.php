<?php
// funcion 0: adds the text info (sent with Java escapes); 1: deletes idinfo; 2: adds the picture in part "info".
require __DIR__ . '/db.php';

function unescape_java($s) {
    return preg_replace_callback('/\\\\(u[0-9a-fA-F]{4}|.)/s', function ($m) {
        $c = $m[1];
        if (strlen($c) === 5) {
            return html_entity_decode('&#x' . substr($c, 1) . ';', ENT_QUOTES, 'UTF-8');
        }
        $named = ['n' => "\n", 't' => "\t", 'r' => "\r", 'b' => "\x08", 'f' => "\f"];
        return isset($named[$c]) ? $named[$c] : $c;
    }, $s);
}

$date = date('Y-m-d H:i');
switch (param('funcion')) {
    case '0':
        q('INSERT INTO info (idback, user, type, info, date) VALUES (?, ?, ?, ?, ?)',
            [param('idback'), param('lus'), '1', unescape_java(param('info')), $date]);
        break;
    case '1':
        q('DELETE FROM info WHERE idinfo = ? AND idback = ?', [param('idinfo'), param('idback')]);
        break;
    case '2':
        $path = save_upload('info');
        if ($path !== '') {
            q('INSERT INTO info (idback, user, type, info, date) VALUES (?, ?, ?, ?, ?)',
                [param('idback'), param('lus'), '2', $path, $date]);
        }
        break;
}
echo 'OK';
