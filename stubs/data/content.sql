-- The textbook's content database that the content stand-in serves as Oncology.db.
CREATE TABLE sections (_id INTEGER PRIMARY KEY, title TEXT);
CREATE TABLE chapters (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, section INTEGER);
CREATE TABLE pages (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, chapter INTEGER);
CREATE TABLE subpages (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, page INTEGER);
INSERT INTO sections VALUES (1, 'Solid Tumors');
INSERT INTO sections VALUES (2, 'Hematologic Malignancies');
INSERT INTO chapters VALUES (1, 'Breast Cancer', 'c1', '/oncology/ch1.html', 'ch1.html', 1);
INSERT INTO chapters VALUES (2, 'Lung Cancer', 'c2', '/oncology/ch2.html', 'ch2.html', 1);
INSERT INTO chapters VALUES (3, 'Lymphoma', 'c3', '/oncology/ch3.html', 'ch3.html', 2);
INSERT INTO pages VALUES (1, 'Staging of <i>Breast</i> Cancer', 'p1', '/oncology/ch1.html#p1', 'ch1.html#p1', 1);
INSERT INTO pages VALUES (2, 'Adjuvant Therapy', 'p2', '/oncology/ch1.html#p2', 'ch1.html#p2', 1);
INSERT INTO pages VALUES (3, 'Lung Cancer Screening', 'p3', '/oncology/ch2.html#p3', 'ch2.html#p3', 2);
INSERT INTO pages VALUES (4, 'Targeted Therapy', 'p4', '/oncology/ch2.html#p4', 'ch2.html#p4', 2);
INSERT INTO pages VALUES (5, 'Lymphoma Classification', 'p5', '/oncology/ch3.html#p5', 'ch3.html#p5', 3);
INSERT INTO subpages VALUES (1, 'TNM Stage Groups', 'p1a', '/oncology/ch1.html#p1a', 'ch1.html#p1a', 1);
