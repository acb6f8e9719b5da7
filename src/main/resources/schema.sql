-- Tables of the QA engine (MariaDB). Idempotent: it can be loaded again.

CREATE TABLE IF NOT EXISTS ai_pool_qa (
    qid INT AUTO_INCREMENT PRIMARY KEY,
    question VARCHAR(1024) NOT NULL,
    answer TEXT NOT NULL,
    category_instance_id INT NOT NULL DEFAULT 0,
    type_id INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS ai_pool_qa_type (
    id INT PRIMARY KEY,
    type VARCHAR(32) NOT NULL
);
INSERT IGNORE INTO ai_pool_qa_type(id, type) VALUES (1, 'text'), (2, 'file'), (3, 'image');

-- type 0 = question word, 1 = answer word
CREATE TABLE IF NOT EXISTS ai_zindex_qa (
    qid INT NOT NULL,
    uid INT NOT NULL,
    type INT NOT NULL,
    INDEX (qid), INDEX (uid)
);

CREATE TABLE IF NOT EXISTS ai_tindex_qa (
    qid INT NOT NULL,
    uid INT NOT NULL,
    weight DOUBLE NOT NULL,
    INDEX (qid)
);

CREATE TABLE IF NOT EXISTS ai_cindex_qa (
    qid INT NOT NULL,
    class_id VARCHAR(64) NOT NULL,
    INDEX (qid)
);

CREATE TABLE IF NOT EXISTS ai_findex_qa (
    qid INT NOT NULL,
    filename VARCHAR(255) NOT NULL,
    INDEX (qid)
);

-- words and phrases; short_encoding of a phrase lists its parts as (12)(34)
CREATE TABLE IF NOT EXISTS ai_node (
    uid INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    category VARCHAR(64),
    sub_index INT NOT NULL DEFAULT 0,
    sub_id INT NOT NULL DEFAULT 0,
    short_encoding VARCHAR(1024),
    INDEX (name), INDEX (category)
);

CREATE TABLE IF NOT EXISTS ai_edge (
    id INT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(32) NOT NULL,
    parent_uid INT NOT NULL,
    child_uid INT NOT NULL,
    direction VARCHAR(32),
    parent_weight INT NOT NULL DEFAULT 0,
    child_weight INT NOT NULL DEFAULT 0,
    UNIQUE KEY (type, parent_uid, child_uid),
    INDEX (type, child_uid)
);

-- type 'wildcard' (words of one group stand for each other) or 'ignoring' (stop words)
CREATE TABLE IF NOT EXISTS ai_dict (
    did INT AUTO_INCREMENT PRIMARY KEY,
    word VARCHAR(255) NOT NULL,
    type VARCHAR(32) NOT NULL,
    group_id INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ai_zindex_dict (
    did INT NOT NULL,
    nid INT NOT NULL,
    weight DOUBLE NOT NULL DEFAULT 1,
    PRIMARY KEY (did, nid)
);

CREATE TABLE IF NOT EXISTS ai_must_node (
    uid INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS ai_category_instance (
    id INT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE,
    category VARCHAR(64) NOT NULL
);
