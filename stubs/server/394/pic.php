<?php
// Serves a picture uploaded through addInfo.php or edit.php.
require __DIR__ . '/db.php';
$file = dirname(db_path()) . '/quadevia_uploads/' . basename(param('f'));
if (!is_file($file)) {
    http_response_code(404);
    exit;
}
header('Content-Type: image/jpeg');
readfile($file);
