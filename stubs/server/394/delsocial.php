<?php
// Clears the facebook, linkedin or twitter link (del) of lus.
require __DIR__ . '/db.php';
$column = param('del');
if (in_array($column, ['facebook', 'linkedin', 'twitter'], true)) {
    q("UPDATE user SET $column = '' WHERE iduser = ?", [param('lus')]);
}
echo 'OK';
