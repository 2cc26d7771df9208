CREATE TABLE vehicle_makes (id TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE vehicle_models (name TEXT NOT NULL, make_id TEXT NOT NULL REFERENCES vehicle_makes (id));
CREATE TABLE part_categories (id TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE VIRTUAL TABLE make_fts USING fts4 (id, name);
CREATE VIRTUAL TABLE cat_fts USING fts4 (id, name);
INSERT INTO vehicle_makes (id, name) VALUES
    ('ford', 'Ford'),
    ('chevrolet', 'Chevrolet'),
    ('dodge', 'Dodge'),
    ('jeep', 'Jeep'),
    ('toyota', 'Toyota'),
    ('honda', 'Honda'),
    ('nissan', 'Nissan'),
    ('hyundai', 'Hyundai'),
    ('kia', 'Kia'),
    ('subaru', 'Subaru'),
    ('mazda', 'Mazda'),
    ('volkswagen', 'Volkswagen'),
    ('bmw', 'BMW'),
    ('mercedes', 'Mercedes-Benz');
INSERT INTO vehicle_models (name, make_id) VALUES
    ('Mustang', 'ford'), ('F-150', 'ford'), ('Focus', 'ford'), ('Fusion', 'ford'), ('Explorer', 'ford'), ('Escape', 'ford'),
    ('Silverado', 'chevrolet'), ('Camaro', 'chevrolet'), ('Malibu', 'chevrolet'), ('Impala', 'chevrolet'), ('Tahoe', 'chevrolet'), ('Cruze', 'chevrolet'),
    ('Charger', 'dodge'), ('Challenger', 'dodge'), ('Durango', 'dodge'), ('Grand Caravan', 'dodge'), ('Dart', 'dodge'),
    ('Wrangler', 'jeep'), ('Grand Cherokee', 'jeep'), ('Cherokee', 'jeep'), ('Liberty', 'jeep'), ('Compass', 'jeep'),
    ('Camry', 'toyota'), ('Corolla', 'toyota'), ('RAV4', 'toyota'), ('Tacoma', 'toyota'), ('Tundra', 'toyota'), ('Prius', 'toyota'),
    ('Civic', 'honda'), ('Accord', 'honda'), ('CR-V', 'honda'), ('Pilot', 'honda'), ('Odyssey', 'honda'), ('Fit', 'honda'),
    ('Altima', 'nissan'), ('Sentra', 'nissan'), ('Maxima', 'nissan'), ('Rogue', 'nissan'), ('Frontier', 'nissan'), ('Pathfinder', 'nissan'),
    ('Elantra', 'hyundai'), ('Sonata', 'hyundai'), ('Santa Fe', 'hyundai'), ('Tucson', 'hyundai'), ('Accent', 'hyundai'),
    ('Optima', 'kia'), ('Sorento', 'kia'), ('Soul', 'kia'), ('Sportage', 'kia'), ('Forte', 'kia'),
    ('Outback', 'subaru'), ('Forester', 'subaru'), ('Impreza', 'subaru'), ('Legacy', 'subaru'), ('WRX', 'subaru'),
    ('Mazda3', 'mazda'), ('Mazda6', 'mazda'), ('CX-5', 'mazda'), ('MX-5 Miata', 'mazda'), ('Tribute', 'mazda'),
    ('Golf', 'volkswagen'), ('Jetta', 'volkswagen'), ('Passat', 'volkswagen'), ('Beetle', 'volkswagen'), ('Tiguan', 'volkswagen'),
    ('3 Series', 'bmw'), ('5 Series', 'bmw'), ('X3', 'bmw'), ('X5', 'bmw'), ('Z4', 'bmw'),
    ('C-Class', 'mercedes'), ('E-Class', 'mercedes'), ('S-Class', 'mercedes'), ('ML-Class', 'mercedes'), ('Sprinter', 'mercedes');
INSERT INTO part_categories (id, name) VALUES
    ('brakes', 'Brakes'),
    ('engine', 'Engine'),
    ('suspension', 'Suspension'),
    ('steering', 'Steering'),
    ('exhaust', 'Exhaust'),
    ('transmission', 'Transmission'),
    ('cooling', 'Cooling'),
    ('fuel', 'Fuel System'),
    ('ignition', 'Ignition'),
    ('electrical', 'Electrical'),
    ('lighting', 'Lighting'),
    ('body', 'Body'),
    ('interior', 'Interior'),
    ('wheels', 'Wheels'),
    ('filters', 'Filters');
INSERT INTO make_fts (id, name) SELECT id, name FROM vehicle_makes;
INSERT INTO cat_fts (id, name) SELECT id, name FROM part_categories;
