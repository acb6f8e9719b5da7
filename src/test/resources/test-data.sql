-- test data, loaded once before the tests (TestData.seed)
TRUNCATE ai_pool_qa; TRUNCATE ai_zindex_qa; TRUNCATE ai_tindex_qa; TRUNCATE ai_cindex_qa; TRUNCATE ai_findex_qa;
TRUNCATE ai_node; TRUNCATE ai_edge; TRUNCATE ai_dict; TRUNCATE ai_zindex_dict; TRUNCATE ai_must_node; TRUNCATE ai_category_instance;
INSERT INTO ai_category_instance(id, name, category) VALUES (1, 'weixin', 'common'), (2, 'learn', 'common');
INSERT INTO ai_node(uid, name, category, short_encoding) VALUES
 (1, '北京', 'common', NULL), (2, '天气', 'common', NULL), (3, '怎么样', 'common', NULL), (4, '晴天', 'common', NULL),
 (5, '上海', 'common', NULL), (7, '中国', 'common', NULL), (8, '联通', 'common', NULL), (9, '中国联通', 'common', '(7)(8)'),
 (10, '哪里', 'common', NULL), (11, '哪儿', 'common', NULL), (12, '的', 'common', NULL), (13, '城市', 'category', NULL),
 (14, '营业厅', 'common', NULL), (15, '办理', 'common', NULL), (16, '宽带', 'common', NULL),
 (20, '苹果', 'common', NULL), (21, '香蕉', 'common', NULL), (22, '水果', 'category', NULL), (23, '拼盘', 'common', NULL),
 (24, '水果拼盘', 'common', '(22)(23)'), (25, '苹果拼盘', 'common', '(20)(23)'),
 (30, '手机', 'common', NULL), (31, '电话', 'common', NULL), (32, '座机', 'other', NULL), (33, '话机', 'common', NULL);
INSERT INTO ai_edge(type, parent_uid, child_uid, direction) VALUES
 ('category', 13, 1, 'PARENT_TO_CHILD'), ('category', 13, 5, 'PARENT_TO_CHILD'),
 ('category', 22, 20, 'PARENT_TO_CHILD'), ('category', 22, 21, 'PARENT_TO_CHILD'),
 ('candidates', 30, 31, 'PARENT_TO_CHILD'), ('candidates', 31, 32, 'PARENT_TO_CHILD'), ('candidates', 33, 31, 'PARENT_TO_CHILD');
INSERT INTO ai_dict(did, word, type, group_id) VALUES (1, '哪里', 'wildcard', 1), (2, '哪儿', 'wildcard', 1), (3, '的', 'ignoring', 0);
INSERT INTO ai_zindex_dict(did, nid, weight) VALUES (1, 10, 1), (2, 11, 1), (3, 12, 1);
INSERT INTO ai_must_node(uid) VALUES (1), (9), (16);
INSERT INTO ai_pool_qa(qid, question, answer, category_instance_id, type_id) VALUES
 (1, '北京天气怎么样', '北京是晴天', 1, 1), (2, '$S0$的宽带怎么办理', '$S0$的宽带请到营业厅办理', 1, 1),
 (3, '中国联通营业厅在哪里', '营业厅地图', 1, 2);
INSERT INTO ai_zindex_qa(qid, uid, type) VALUES (1, 1, 0), (1, 2, 0), (1, 3, 0), (1, 1, 1), (1, 4, 1),
 (2, 16, 0), (2, 15, 0), (2, 16, 1), (2, 14, 1), (2, 15, 1), (3, 9, 0), (3, 14, 0), (3, 10, 0), (3, 14, 1);
INSERT INTO ai_tindex_qa(qid, uid, weight) VALUES (1, 1, 0.3333), (1, 2, 0.3333), (1, 3, 0.3333);
INSERT INTO ai_findex_qa(qid, filename) VALUES (3, 'map.png');
