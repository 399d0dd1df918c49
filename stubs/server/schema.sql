-- Stand-in web service store: schema and seed, loaded on first use.
-- Pictures are paths under 394/ that the server serves itself; "" means none.
CREATE TABLE user (
    iduser INTEGER PRIMARY KEY, email TEXT, pass TEXT, name TEXT, lastname TEXT,
    picture TEXT, company TEXT, category TEXT, position TEXT, phone TEXT,
    facebook TEXT, twitter TEXT, linkedin TEXT, web TEXT, elevator TEXT, logo TEXT,
    address TEXT, lat REAL, lon REAL, latwk TEXT, lngwk TEXT);
CREATE TABLE agenda (iduser INTEGER, fav INTEGER, date TEXT, PRIMARY KEY (iduser, fav));
CREATE TABLE log (id INTEGER PRIMARY KEY, iduser TEXT, user TEXT, topic TEXT, lang TEXT, so TEXT, date INTEGER);
CREATE TABLE back (idback INTEGER PRIMARY KEY, name TEXT, owner INTEGER, logo TEXT, lat REAL, lon REAL);
CREATE TABLE menu (id INTEGER PRIMARY KEY, idback INTEGER, name TEXT, logo TEXT, pos INTEGER, icos TEXT, data TEXT, mico TEXT);
CREATE TABLE box (id INTEGER PRIMARY KEY, iditem INTEGER, field1 TEXT, field2 TEXT, field3 TEXT, picture TEXT, description TEXT);
CREATE TABLE vote (iduser INTEGER, speaker INTEGER, vote TEXT, PRIMARY KEY (iduser, speaker));
CREATE TABLE question (id INTEGER PRIMARY KEY, iduser INTEGER, item INTEGER, ask TEXT);
CREATE TABLE prog (id INTEGER PRIMARY KEY, idback INTEGER, iditem INTEGER, type TEXT, data TEXT);
CREATE TABLE info (idinfo INTEGER PRIMARY KEY, idback INTEGER, user INTEGER, type TEXT, info TEXT, date TEXT);

INSERT INTO user VALUES
 (1, 'ana@example.com', 'ana123', 'Ana', 'García', 'pics/u1.png', 'Acme', 'Software', 'CTO', '0034600111222',
  'https://www.facebook.com/ana', 'https://twitter.com/ana', 'https://www.linkedin.com/in/ana', 'https://acme.example',
  'I build apps that bring people together.', 'pics/logo1.png', 'Calle Mayor 1, Madrid', 40.4168, -3.7038, '40.4172', '-3.7041'),
 (2, 'bruno@example.com', 'bruno123', 'Bruno', 'Díaz', 'pics/u2.png', 'Beta Labs', 'Research', 'Engineer', '600222333',
  '', '', 'https://www.linkedin.com/in/bruno', '', 'Robots for small farms.', 'pics/logo2.png', 'Gran Vía 10, Madrid',
  40.4178, -3.7030, '40.4175', '-3.7045'),
 (3, 'carla@example.com', 'carla123', 'Carla', 'Ruiz', '', '', '', 'Student', '', '', '', '', '', '', '', '',
  40.4160, -3.7050, '', ''),
 (4, 'diego@example.com', 'diego123', 'Diego', 'Lejos', 'pics/u4.png', 'Faraway', 'Trade', 'Manager', '', '', '', '', '',
  '', '', 'Rambla 1, Barcelona', 41.3851, 2.1734, '41.3851', '2.1734');

INSERT INTO back VALUES (1, 'Tech Meetup', 1, 'pics/back.png', 40.4170, -3.7035),
 (2, 'Barcelona Fair', 4, 'pics/back.png', 41.3850, 2.1730);

INSERT INTO menu VALUES
 (1, 1, 'Info board', '', 1, 'infoevent', '', ''),
 (2, 1, 'Ask', '', 2, 'ask', '', ''),
 (3, 1, 'Speakers', '', 3, 'speaker', '', ''),
 (4, 1, 'Stands', '', 4, 'stand', '', ''),
 (5, 1, 'Sponsors', '', 5, 'sponsor', '', ''),
 (6, 1, 'Start-ups', '', 6, 'incubado', '', ''),
 (7, 1, 'Programme', '', 7, 'prog', '', ''),
 (8, 1, 'Venue', '', 8, 'more', 'venue.html', '2');

INSERT INTO box VALUES
 (1, 3, 'Marta Sol', 'Keynote', 'Open data', 'pics/speaker1.png', '<b>Marta</b> leads the open data office.'),
 (2, 3, 'Luis Mar', 'Workshop', 'Mobile apps', 'pics/speaker2.png', 'Luis builds <i>mobile apps</i>.'),
 (3, 4, 'Acme', 'Stand 1', 'Hall A', 'pics/logo1.png', 'Apps and services.'),
 (4, 4, 'Beta Labs', 'Stand 2', 'Hall A', 'pics/logo2.png', 'Farm robots.'),
 (5, 5, 'Acme', 'Gold', '', 'pics/logo1.png', 'Gold sponsor.'),
 (6, 5, 'Beta Labs', 'Silver', '', 'pics/logo2.png', 'Silver sponsor.'),
 (7, 6, 'SeedCo', 'Fintech', 'Madrid', 'pics/logo1.png', 'Payments for shops.'),
 (8, 6, 'GrowUp', 'Agritech', 'Madrid', 'pics/logo2.png', 'Sensors for fields.');

INSERT INTO prog VALUES
 (1, 1, 7, '09:00', 'Welcome'),
 (2, 1, 7, '09:30', 'Keynote: Open data'),
 (3, 1, 7, '11:00', 'Workshop: Mobile apps');

INSERT INTO info VALUES
 (1, 1, 1, '1', 'Welcome to the meetup!', '2026-12-01 09:00'),
 (2, 1, 1, '2', 'pics/info1.png', '2026-12-01 09:05');

INSERT INTO agenda VALUES (1, 4, '1764576000');
