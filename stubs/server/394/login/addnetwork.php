<?php
// Links provider (Facebook, LinkedIn or Twitter) to user lus: the link is that network's page of
// the account that signed in.
require __DIR__ . '/form.php';
sign_in_page(function ($u) {
    $pages = ['Facebook' => 'https://www.facebook.com/', 'LinkedIn' => 'https://www.linkedin.com/in/', 'Twitter' => 'https://twitter.com/'];
    $provider = param('provider');
    if (isset($pages[$provider])) {
        $link = $pages[$provider] . strstr($u['email'], '@', true);
        q('UPDATE user SET ' . strtolower($provider) . ' = ? WHERE iduser = ?', [$link, param('lus')]);
    }
    return param('lus');
});
