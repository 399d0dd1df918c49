<?php
// Signs in through provider: the page title gives the user's id.
require __DIR__ . '/form.php';
sign_in_page(function ($u) {
    return $u['iduser'];
});
