<?php
// The social sign-in is not rebuilt: a plain page titled LOGIN with an e-mail and password form.
// A matching user gets a page titled Android::<id>, which the app reads; $on_match($user) gives
// that id.
require __DIR__ . '/../db.php';

function sign_in_page($on_match) {
    $title = 'LOGIN';
    $message = '';
    if ($_SERVER['REQUEST_METHOD'] === 'POST') {
        $u = q('SELECT * FROM user WHERE email = ? AND pass = ?', [param('email'), param('pass')])->fetch();
        if ($u) {
            $title = 'Android::' . $on_match($u);
        } else {
            $message = 'Wrong e-mail or password';
        }
    }
    $provider = htmlspecialchars(param('provider'));
    echo "<!DOCTYPE html>\n<html><head><title>" . htmlspecialchars($title) . "</title></head><body>\n";
    if ($title === 'LOGIN') {
        echo "<h1>$provider</h1><p>$message</p>\n<form method=\"post\">"
            . '<input name="email" type="email" placeholder="E-mail"> '
            . '<input name="pass" type="password" placeholder="Password"> '
            . "<button type=\"submit\">Sign in</button></form>\n";
    }
    echo "</body></html>\n";
}
