package com.live.voice_room.bussness.square.ui.adapter

/**
 * The report/delete menu handler of a comment row: the same class as SquareReportOrDelListener.
 */
typealias ReportHandler = SquareReportOrDelListener
