package app.store;

/**
 * The value passed in INTENT_STORES_SEARCH_TYPE to choose how the list is searched.
 */
public enum SearchType {

  // 位置情報
  BY_LOCATION,
  // 都道府県
  BY_AREA,
  // ブランド
  BY_BRAND,
  // キーワード
  BY_KEYWORD
}
