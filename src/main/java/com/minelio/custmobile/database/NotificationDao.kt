/*
 * Room access to the notifications table. It looks up one row by name and returns null when none
 * matches. It inserts a new row or updates an existing one.
 */
package com.minelio.custmobile.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notifications WHERE name = :name")
    fun getNotification(name: String): NotificationEntity?

    @Insert
    fun insert(notification: NotificationEntity)

    @Update
    fun update(notification: NotificationEntity)
}
