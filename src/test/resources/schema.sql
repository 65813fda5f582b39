create table item(name varchar(9), id int primary key);
