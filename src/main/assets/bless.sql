INSERT INTO bless (book, chapter, verse, sent) VALUES (20, 1, '2', 4);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 2, '1', 1);
INSERT INTO bless (book, chapter, verse, sent) VALUES (30, 1, '1', 6);
