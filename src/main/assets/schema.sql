CREATE TABLE DSNhac (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    IdUpdate INTEGER,
    Title TEXT,
    TitleAscii TEXT,
    Link TEXT,
    CatId INTEGER,
    Visiter INTEGER DEFAULT 0,
    Active INTEGER,
    "Like" INTEGER DEFAULT 0,
    PlayTime TEXT,
    Icon TEXT
);
CREATE TABLE DMuc (
    id INTEGER PRIMARY KEY,
    NameSort TEXT
);
INSERT INTO DMuc (id, NameSort) VALUES (1, 'Bà Bầu');
INSERT INTO DMuc (id, NameSort) VALUES (2, 'Thai Giáo');
INSERT INTO DMuc (id, NameSort) VALUES (3, 'Ngủ Ngon');
CREATE TABLE TimeOut (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Phut INTEGER,
    Date TEXT
);
