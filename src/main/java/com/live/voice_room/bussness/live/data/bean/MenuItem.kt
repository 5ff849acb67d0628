/*
 * Holds one menu entry: an id, two titles, two image resources and a select flag.
 */
package com.live.voice_room.bussness.live.data.bean

class MenuItem {
    var id = 0
    var title = ""
    var titlePre = ""
    var imgResource = 0
    var imgResourcePre = 0
    var select = false

    /**
     * In this short form, titlePre and imgResourcePre copy title and imgResource, so both variants
     * show the same text and image.
     */
    constructor(
        id: Int,
        title: String,
        imgResource: Int,
        select: Boolean
    ) {
        this.id = id
        this.title = title
        titlePre = title
        this.imgResource = imgResource
        this.imgResourcePre = imgResource
        this.select = select
    }

    /**
     * The long form sets each variant separately.
     */
    constructor(
        id: Int,
        title: String,
        titlePre: String,
        imgResource: Int,
        imgResourcePre: Int,
        select: Boolean
    ) {
        this.id = id
        this.title = title
        this.titlePre = titlePre
        this.imgResource = imgResource
        this.imgResourcePre = imgResourcePre
        this.select = select
    }
}
