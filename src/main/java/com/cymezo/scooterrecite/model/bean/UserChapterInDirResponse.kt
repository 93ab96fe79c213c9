/*
 * Holds a list of UserChapter; as a plain class, it gets no generated equals, copy or toString.
 */
package com.cymezo.scooterrecite.model.bean

class UserChapterInDirResponse(val chapters:List<UserChapter>) : BaseResponse()
