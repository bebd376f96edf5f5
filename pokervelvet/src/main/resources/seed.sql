-- PokerVelvet seed data (load after schema.sql)

-- room configurations: one standard table and one sit'n'go (buy_in_min is the sit'n'go buy-in and starting stack)
INSERT INTO room_configs (id, status, game_type_id, game_speed, max_size, small_blinds, big_blinds, buy_in_min, buy_in_max, sitngo_chips, entry_fee) VALUES
  (1, 1, 1, 15, 6, 10, 20, 400, 2000, 0, 0),
  (2, 1, 3, 15, 3, 20, 40, 1000, 1000, 1000, 100);

-- a gift group with gifts, and a portfolio group with items
INSERT INTO gift_groups (id, name, status, is_portfolio) VALUES
  (1, 'Drinks', 1, FALSE),
  (2, 'Collection', 1, TRUE);

INSERT INTO gifts (id, group_id, name, chips_price, gold_price, image_file_name, exists_in_client, status) VALUES
  (1, 1, 'Beer', 100, 0, 'beer.png', TRUE, 1),
  (2, 1, 'Wine', 250, 0, 'wine.png', TRUE, 1),
  (3, 1, 'Champagne', 0, 5, 'champagne.png', FALSE, 1),
  (4, 2, 'Watch', 5000, 0, 'watch.png', TRUE, 1),
  (5, 2, 'Car', 0, 50, 'car.png', FALSE, 1);

-- in-app products: one chips product and one gold product
INSERT INTO products (id, product_id, quantity, product_type, price, status) VALUES
  (1, 'chips10000', 10000, FALSE, 0.99, 1),
  (2, 'gold50', 50, TRUE, 1.99, 1);

-- administrator account (user_type 0) for the servlet's admin commands
INSERT INTO users (email, password, nickname, chips, gold, status, user_type, name, surname, guest, facebookUser) VALUES
  ('admin@pokervelvet.com', 'admin', 'admin', 0, 0, 1, 0, 'Admin', '', FALSE, FALSE);
