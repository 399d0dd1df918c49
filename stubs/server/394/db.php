<?php
// Stand-in for the app's web service: the store and helpers that every endpoint shares.
// The SQLite file is QUADEVIA_DB (default: a file in the temp folder), created from
// ../schema.sql on first use; uploads go to the folder beside it.

function db_path() {
    return getenv('QUADEVIA_DB') ?: sys_get_temp_dir() . '/quadevia.sqlite';
}

function db() {
    static $pdo = null;
    if ($pdo === null) {
        $fresh = !file_exists(db_path()) || filesize(db_path()) === 0;
        $pdo = new PDO('sqlite:' . db_path());
        $pdo->setAttribute(PDO::ATTR_ERRMODE, PDO::ERRMODE_EXCEPTION);
        $pdo->setAttribute(PDO::ATTR_DEFAULT_FETCH_MODE, PDO::FETCH_ASSOC);
        if ($fresh) {
            $pdo->exec(file_get_contents(__DIR__ . '/../schema.sql'));
        }
    }
    return $pdo;
}

function q($sql, $params = []) {
    $st = db()->prepare($sql);
    $st->execute($params);
    return $st;
}

// The app's client sends form and multipart text as ISO-8859-1; text that is not valid UTF-8
// is taken as that and stored as UTF-8, so json_encode can answer it.
function param($name) {
    $v = isset($_REQUEST[$name]) ? $_REQUEST[$name] : '';
    return is_string($v) && !preg_match('//u', $v) ? iconv('ISO-8859-1', 'UTF-8', $v) : $v;
}

// URLs are built from the request's own host and port, so they reach this server.
function url($path) {
    return $path === '' || $path === null ? '' : 'http://' . $_SERVER['HTTP_HOST'] . '/394/' . $path;
}

function reply($rows) {
    header('Content-Type: application/json; charset=utf-8');
    echo json_encode($rows, JSON_UNESCAPED_SLASHES | JSON_UNESCAPED_UNICODE);
}

function user_row($id) {
    return q('SELECT * FROM user WHERE iduser = ?', [$id])->fetch();
}

function user_json($u) {
    return [
        'iduser' => (string) $u['iduser'], 'name' => $u['name'], 'lastname' => $u['lastname'],
        'email' => $u['email'], 'picture' => url($u['picture']), 'company' => $u['company'],
        'category' => $u['category'], 'position' => $u['position'], 'phone' => $u['phone'],
        'Facebook' => $u['facebook'], 'Twitter' => $u['twitter'], 'LinkedIn' => $u['linkedin'],
        'web' => $u['web'], 'elevator' => $u['elevator'], 'logo' => url($u['logo']),
        'address' => $u['address'], 'latwk' => $u['latwk'], 'lngwk' => $u['lngwk'],
    ];
}

// Great-circle distance in metres.
function distance($lat1, $lon1, $lat2, $lon2) {
    $r = 6371000;
    $dlat = deg2rad($lat2 - $lat1);
    $dlon = deg2rad($lon2 - $lon1);
    $a = sin($dlat / 2) ** 2 + cos(deg2rad($lat1)) * cos(deg2rad($lat2)) * sin($dlon / 2) ** 2;
    return 2 * $r * asin(min(1, sqrt($a)));
}

// The users within $mt metres of the asker, measured to their position or, with $field 'wk', to
// their work point; matching $sr on name, last name or company; nearest first.
function nearby_users($lus, $mt, $sr, $workpoint) {
    $me = user_row($lus);
    if (!$me) {
        return [];
    }
    $found = [];
    foreach (q('SELECT * FROM user WHERE iduser <> ?', [$lus]) as $u) {
        $lat = $workpoint ? $u['latwk'] : $u['lat'];
        $lon = $workpoint ? $u['lngwk'] : $u['lon'];
        if ($lat === '' || $lat === null) {
            continue;
        }
        $d = distance($me['lat'], $me['lon'], $lat, $lon);
        $text = $u['name'] . ' ' . $u['lastname'] . ' ' . $u['company'];
        if ($d > (float) $mt || ($sr !== '' && stripos($text, $sr) === false)) {
            continue;
        }
        $row = user_json($u);
        $row['distance'] = (int) round($d);
        $row['thumb'] = url($u['picture']);
        $row['logothumb'] = url($u['logo']);
        $row['fav'] = q('SELECT 1 FROM agenda WHERE iduser = ? AND fav = ?', [$lus, $u['iduser']])->fetch() ? '1' : '0';
        $found[] = $row;
    }
    usort($found, function ($a, $b) { return $a['distance'] - $b['distance']; });
    return $found;
}

// Stores an uploaded file part and gives its path for url(), or '' when none came.
function save_upload($field) {
    if (empty($_FILES[$field]) || $_FILES[$field]['error'] !== UPLOAD_ERR_OK) {
        return '';
    }
    $dir = dirname(db_path()) . '/quadevia_uploads';
    if (!is_dir($dir)) {
        mkdir($dir, 0777, true);
    }
    $name = bin2hex(random_bytes(8)) . '.jpg';
    move_uploaded_file($_FILES[$field]['tmp_name'], $dir . '/' . $name);
    return 'pic.php?f=' . $name;
}
