interface SpriteTables {
}
