-- Contents of the stand-in web server (see server.py); loaded anew at each start.
CREATE TABLE sections (section_id INTEGER PRIMARY KEY, title TEXT NOT NULL);
CREATE TABLE articles (id INTEGER PRIMARY KEY, section_id INTEGER NOT NULL, type TEXT NOT NULL,
  title TEXT NOT NULL, url TEXT NOT NULL, auto INTEGER NOT NULL DEFAULT 0);
CREATE TABLE emotion_articles (itemid INTEGER NOT NULL, article_id INTEGER NOT NULL REFERENCES articles(id));
CREATE TABLE banners (id INTEGER PRIMARY KEY, type TEXT NOT NULL, image TEXT NOT NULL, extra TEXT NOT NULL);
CREATE TABLE topics (id INTEGER PRIMARY KEY, page TEXT NOT NULL, open INTEGER NOT NULL);
CREATE TABLE users (phone TEXT PRIMARY KEY, password_sha256 TEXT NOT NULL,
  nick_name TEXT, name TEXT, mail TEXT, sex TEXT, birth TEXT, address TEXT, mailNo TEXT, sina TEXT);
CREATE TABLE messages (id INTEGER PRIMARY KEY, topic_id INTEGER NOT NULL REFERENCES topics(id),
  userid TEXT, comment TEXT NOT NULL);
CREATE TABLE feedback (id INTEGER PRIMARY KEY, mail TEXT, name TEXT, tel TEXT, feedback TEXT);
CREATE TABLE play_counts (filename TEXT PRIMARY KEY, path TEXT, count INTEGER NOT NULL);

INSERT INTO sections VALUES (3, '信仰'), (4, '健康'), (5, '友情与爱情'), (6, '成长'), (7, '婚姻'),
  (8, '成瘾'), (9, '关怀'), (10, '工作'), (11, '节目下载');

INSERT INTO articles VALUES
  (1, 3, 'radio', '信心的功课', 'http://www.app.example/main/index.php?option=com_content&view=article&id=61&device=iphone', 1),
  (2, 3, 'text', '在困境中寻找盼望', 'http://www.app.example/main/index.php?option=com_content&view=article&id=201&Itemid=16&device=iphone', 1),
  (3, 4, 'book', '身心健康好书推介', 'http://www.app.example/main/index.php?option=com_content&view=article&id=202&Itemid=16&device=iphone', 1),
  (4, 4, 'text', '压力与睡眠', 'http://www.app.example/main/index.php?option=com_content&view=article&id=203&Itemid=16&device=iphone', 0),
  (5, 6, 'radio', '青少年的成长路', 'http://www.app.example/main/index.php?option=com_content&view=article&id=62&device=iphone', 0),
  (6, 5, 'text', '如何建立真诚的友谊', 'http://www.app.example/main/index.php?option=com_content&view=article&id=204&Itemid=16&device=iphone', 0),
  (7, 7, 'text', '婚姻中的沟通', 'http://www.app.example/main/index.php?option=com_content&view=article&id=205&Itemid=16&device=iphone', 0),
  (8, 8, 'book', '走出网瘾', 'http://www.app.example/main/index.php?option=com_content&view=article&id=206&Itemid=16&device=iphone', 0),
  (9, 9, 'radio', '关怀身边的人', 'http://www.app.example/main/index.php?option=com_content&view=article&id=61&device=iphone', 0),
  (10, 10, 'text', '职场里的压力', 'http://www.app.example/main/index.php?option=com_content&view=article&id=207&Itemid=16&device=iphone', 1);

INSERT INTO emotion_articles VALUES (30, 2), (30, 3), (30, 1), (31, 5), (31, 6), (50, 4), (50, 9), (52, 8), (52, 10);

INSERT INTO banners VALUES
  (1, 'adv', 'banner1.png', 'http://www.app.example/main/index.php?option=com_content&view=article&id=300&device=iphone'),
  (2, 'adv', 'banner2.png', 'false'),
  (3, 'news', 'banner3.png', 'false');

INSERT INTO topics VALUES
  (1, 'index.php?option=com_content&view=article&id=401&device=iphone', 0),
  (2, 'index.php?option=com_content&view=article&id=402&device=iphone', 1);
