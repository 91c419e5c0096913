package io.tangerine.beaconreceiver.android.sdk.application;

/**
 * Each error has a numeric id and a display name. Some display names are Japanese.
 */
public enum ErrorType {

    /** 認証エラー */
    NetworkAuth(0, "認証エラー"),

    /** UUID リスト取得エラー */
    NetworkUuidList(1, "UUID リスト取得エラー"),

    /** アクションリスト取得エラー */
    NetworkActionList(2, "アクションリスト取得エラー"),

    /** アクション詳細取得エラー */
    NetworkActionDetail(3, "アクション詳細取得エラー"),

    /** アクションイメージ取得エラー */
    NetworkActionImage(4, "アクションイメージ取得エラー"),

    /** ログ出力エラー */
    NetworkLogApp(5, "ログ出力エラー"),

    /** 位置情報取得エラー */
    Location(6, "位置情報取得エラー"),

    /** ビーコンモニタリングエラー */
    Beacon(7, "ビーコンモニタリングエラー"),

    /** ServiceTaskException */
    ServiceTaskException(8, "ServiceTaskException"),

    /** OSPermissionException */
    OSPermissionException(9, "OSPermissionException"),

    /** SetUserINFO */
    SetUserINFO(10, "SetUserINFO"),

    /** InvalidInput */
    InvalidInput(11, "InvalidInput"),

    /** Camera permission not granted */
    CameraPermission(12, "Camera permission not granted"),

    /** Low device storage */
    LowStorage(13, "Low device storage"),

    /** Barcode scan failed */
    Barcode(14, "Barcode scan failed"),

    /** InStore URL does not exist */
    openInStoreMenu(15, "InStore URL does not exist");

    /** 内部ID */
    private int mId;

    /** 表示名 */
    private String mName;

    /**
     * コンストラクタ
     *
     * @param id 内部ID
     * @param name 表示名
     */
    private ErrorType(int id, String name){
        this.mId = id;
        this.mName = name;
    }

    /**
     * 内部IDを取得します
     *
     * @return 内部ID
     */
    public int getId(){
        return this.mId;
    }

    /**
     * 表示名を取得します
     *
     * @return 表示名
     */
    public String getName(){
        return this.mName;
    }
}
