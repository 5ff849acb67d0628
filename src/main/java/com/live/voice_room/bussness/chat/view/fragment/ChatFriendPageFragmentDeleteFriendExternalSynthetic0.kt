package com.live.voice_room.bussness.chat.view.fragment
