-- PokerVelvet schema (MariaDB). Load into an empty database `pokervelvet`.

CREATE TABLE gift_groups (
  id BIGINT NOT NULL AUTO_INCREMENT,
  name VARCHAR(50) NOT NULL,
  status TINYINT NOT NULL DEFAULT 1,
  is_portfolio BOOLEAN NOT NULL DEFAULT FALSE,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE gifts (
  id BIGINT NOT NULL AUTO_INCREMENT,
  group_id BIGINT NOT NULL,
  name VARCHAR(50) NOT NULL,
  chips_price BIGINT NOT NULL DEFAULT 0,
  gold_price INT NOT NULL DEFAULT 0,
  image_file_name VARCHAR(255) NOT NULL DEFAULT '',
  exists_in_client BOOLEAN NOT NULL DEFAULT FALSE,
  status TINYINT NOT NULL DEFAULT 1,
  PRIMARY KEY (id),
  FOREIGN KEY (group_id) REFERENCES gift_groups (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the sign-up inserts email, password, nickname, chips, gold, status, user_type, name, surname, guest, facebookUser
CREATE TABLE users (
  id BIGINT NOT NULL AUTO_INCREMENT,
  email VARCHAR(50) NOT NULL,
  password VARCHAR(64) NULL DEFAULT '',
  nickname VARCHAR(50) NULL DEFAULT '',
  chips BIGINT NOT NULL DEFAULT 0,
  gold INT NOT NULL DEFAULT 0,
  status TINYINT NOT NULL DEFAULT 1,
  user_type TINYINT NOT NULL DEFAULT 1,
  name VARCHAR(50) NULL DEFAULT '',
  surname VARCHAR(50) NULL DEFAULT '',
  guest BOOLEAN NOT NULL DEFAULT FALSE,
  facebookUser BOOLEAN NOT NULL DEFAULT FALSE,
  location VARCHAR(50) NULL DEFAULT '',
  user_status VARCHAR(255) NULL DEFAULT '',
  avatar_file_name VARCHAR(255) NULL DEFAULT '',
  show_avatar BOOLEAN NOT NULL DEFAULT TRUE,
  date_registered DATETIME NULL,
  last_login DATETIME NULL,
  lost_chips_counter INT NOT NULL DEFAULT 0,
  daily_transfer_counter INT NOT NULL DEFAULT 0,
  daily_transfer_date DATETIME NULL,
  hands_played INT NOT NULL DEFAULT 0,
  hands_won_fold INT NOT NULL DEFAULT 0,
  hands_won_showdown INT NOT NULL DEFAULT 0,
  sitngo_won INT NOT NULL DEFAULT 0,
  active_gift_id BIGINT NULL,
  active_gift_expiration DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_users_email (email),
  FOREIGN KEY (active_gift_id) REFERENCES gifts (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_awards (
  id BIGINT NOT NULL AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  email_awards INT NOT NULL DEFAULT 0,
  facebook_awards INT NOT NULL DEFAULT 0,
  total_awarded_invites BIGINT NOT NULL DEFAULT 0,
  counter_updated DATETIME NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_user_awards_user (user_id),
  FOREIGN KEY (user_id) REFERENCES users (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE gift_transactions (
  id BIGINT NOT NULL AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  gift_id BIGINT NOT NULL,
  items_bought INT NOT NULL DEFAULT 0,
  paid_chips BIGINT NOT NULL DEFAULT 0,
  paid_gold INT NOT NULL DEFAULT 0,
  date_created DATETIME NULL,
  PRIMARY KEY (id),
  FOREIGN KEY (user_id) REFERENCES users (id),
  FOREIGN KEY (gift_id) REFERENCES gifts (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE portfolios (
  id BIGINT NOT NULL AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  gift_id BIGINT NOT NULL,
  PRIMARY KEY (id),
  FOREIGN KEY (user_id) REFERENCES users (id),
  FOREIGN KEY (gift_id) REFERENCES gifts (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- product_type: TRUE = gold, FALSE = chips
CREATE TABLE products (
  id INT NOT NULL AUTO_INCREMENT,
  product_id VARCHAR(64) NOT NULL,
  quantity INT NOT NULL,
  product_type BOOLEAN NOT NULL DEFAULT FALSE,
  price DOUBLE NOT NULL DEFAULT 0,
  status TINYINT NOT NULL DEFAULT 1,
  PRIMARY KEY (id),
  UNIQUE KEY uk_products_product_id (product_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE product_trans (
  id BIGINT NOT NULL AUTO_INCREMENT,
  product_id INT NOT NULL,
  user_id BIGINT NOT NULL,
  price DOUBLE NULL,
  trans_date DATETIME NULL,
  quantity INT NULL,
  receipt TEXT NULL,
  transaction_id VARCHAR(255) NULL,
  receipt_validated BOOLEAN NULL,
  tid_validated BOOLEAN NULL,
  store_type VARCHAR(32) NULL,
  PRIMARY KEY (id),
  KEY idx_product_trans_tid (transaction_id, store_type),
  FOREIGN KEY (product_id) REFERENCES products (id),
  FOREIGN KEY (user_id) REFERENCES users (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE money_transfers (
  id INT NOT NULL AUTO_INCREMENT,
  sender_id BIGINT NOT NULL,
  receiver_id BIGINT NOT NULL,
  amount INT NOT NULL,
  date_created DATETIME NULL,
  PRIMARY KEY (id),
  FOREIGN KEY (sender_id) REFERENCES users (id),
  FOREIGN KEY (receiver_id) REFERENCES users (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- game_type_id: 1 standard, 2 shoot-out, 3 sit'n'go; game_speed: seconds for a player's action
CREATE TABLE room_configs (
  id INT NOT NULL AUTO_INCREMENT,
  status TINYINT NOT NULL DEFAULT 1,
  game_type_id TINYINT NOT NULL,
  game_speed INT NOT NULL,
  max_size INT NOT NULL,
  small_blinds INT NOT NULL,
  big_blinds INT NOT NULL,
  buy_in_min INT NOT NULL,
  buy_in_max INT NOT NULL,
  sitngo_chips INT NOT NULL DEFAULT 0,
  entry_fee INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_friends (
  id INT NOT NULL AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  friend_id BIGINT NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_user_friends (user_id, friend_id),
  FOREIGN KEY (user_id) REFERENCES users (id),
  FOREIGN KEY (friend_id) REFERENCES users (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_notifications (
  id BIGINT NOT NULL AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  date_created DATETIME NULL,
  notification_text VARCHAR(1000) NOT NULL,
  is_read BOOLEAN NOT NULL DEFAULT FALSE,
  PRIMARY KEY (id),
  FOREIGN KEY (user_id) REFERENCES users (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE store_config (
  name VARCHAR(64) NOT NULL,
  value TEXT NULL,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
