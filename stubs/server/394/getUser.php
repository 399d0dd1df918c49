<?php
// One user's data as seen by mus (a user id, or "login"): [user], or [] for an unknown user.
require __DIR__ . '/db.php';
$u = user_row(param('lus'));
reply($u ? [user_json($u)] : []);
