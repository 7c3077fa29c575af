-- Demo data added to the open database (HostActivity.addDemoData). Fixed GUIDs: adding it twice
-- adds nothing. Customers' accounts sit under the Customers account of a new database.
INSERT OR IGNORE INTO Groups (GUID, Number, Code, Name, LatinName) VALUES
    ('D1E7A3B0-0001-4C6E-9A10-5E0D3A2F0001', 1, '1', 'Drinks', 'Drinks'),
    ('D1E7A3B0-0002-4C6E-9A10-5E0D3A2F0002', 2, '2', 'Food', 'Food');

INSERT OR IGNORE INTO Materials (GUID, Number, Code, Name, LatinName, GroupGUID, Unity, Barcode, PriceConsumer, PriceWholesale) VALUES
    ('D1E7A3B0-0101-4C6E-9A10-5E0D3A2F0101', 1, '101', 'Water', 'Water', 'D1E7A3B0-0001-4C6E-9A10-5E0D3A2F0001', 'Bottle', '6200000000011', 1, 0.8),
    ('D1E7A3B0-0102-4C6E-9A10-5E0D3A2F0102', 2, '102', 'Orange juice', 'Orange juice', 'D1E7A3B0-0001-4C6E-9A10-5E0D3A2F0001', 'Bottle', '6200000000028', 3, 2.5),
    ('D1E7A3B0-0103-4C6E-9A10-5E0D3A2F0103', 3, '103', 'Coffee', 'Coffee', 'D1E7A3B0-0001-4C6E-9A10-5E0D3A2F0001', 'Cup', '6200000000035', 2.5, 2),
    ('D1E7A3B0-0201-4C6E-9A10-5E0D3A2F0201', 4, '201', 'Sandwich', 'Sandwich', 'D1E7A3B0-0002-4C6E-9A10-5E0D3A2F0002', 'Piece', '6200000000042', 4, 3.5),
    ('D1E7A3B0-0202-4C6E-9A10-5E0D3A2F0202', 5, '202', 'Salad', 'Salad', 'D1E7A3B0-0002-4C6E-9A10-5E0D3A2F0002', 'Plate', '6200000000059', 5, 4.2);

INSERT OR IGNORE INTO Accounts (GUID, Number, Code, Name, LatinName, ParentGUID, Type) VALUES
    ('D1E7A3B0-0301-4C6E-9A10-5E0D3A2F0301', 301, '301', 'Customer One', 'Customer One', 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', 1),
    ('D1E7A3B0-0302-4C6E-9A10-5E0D3A2F0302', 302, '302', 'Customer Two', 'Customer Two', 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', 1);

INSERT OR IGNORE INTO Customers (GUID, Number, Code, Name, LatinName, Phone, AccountGUID) VALUES
    ('D1E7A3B0-0401-4C6E-9A10-5E0D3A2F0401', 2, '2', 'Customer One', 'Customer One', '0100000001', 'D1E7A3B0-0301-4C6E-9A10-5E0D3A2F0301'),
    ('D1E7A3B0-0402-4C6E-9A10-5E0D3A2F0402', 3, '3', 'Customer Two', 'Customer Two', '0100000002', 'D1E7A3B0-0302-4C6E-9A10-5E0D3A2F0302');
