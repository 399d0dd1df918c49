<?php
// Updates user idu: funcion 1 personal data and profile_img, 2 company data and company_img,
// 4 the elevator pitch. Answers the new picture or logo URL when a file came, else "".
require __DIR__ . '/db.php';
$idu = param('idu');
$answer = '';
switch (param('funcion')) {
    case '1':
        q('UPDATE user SET name = ?, lastname = ?, email = ?, phone = ? WHERE iduser = ?',
            [param('name'), param('lastname'), param('email'), param('phone'), $idu]);
        $path = save_upload('profile_img');
        if ($path !== '') {
            q('UPDATE user SET picture = ? WHERE iduser = ?', [$path, $idu]);
            $answer = url($path);
        }
        break;
    case '2':
        q('UPDATE user SET company = ?, category = ?, web = ?, position = ?, address = ? WHERE iduser = ?',
            [param('company'), param('category'), param('web'), param('position'), param('address'), $idu]);
        $path = save_upload('company_img');
        if ($path !== '') {
            q('UPDATE user SET logo = ? WHERE iduser = ?', [$path, $idu]);
            $answer = url($path);
        }
        break;
    case '4':
        q('UPDATE user SET elevator = ? WHERE iduser = ?', [param('elevator'), $idu]);
        break;
}
echo $answer;
