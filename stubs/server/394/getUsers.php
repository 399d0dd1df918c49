<?php
// The other users within mt metres of lus, matching sr, nearest first.
require __DIR__ . '/db.php';
reply(nearby_users(param('lus'), param('mt'), param('sr'), false));
