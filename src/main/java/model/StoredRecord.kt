package model

typealias StoredRecord = app.model.UserAccount
