package com.telroza.station.data.model.remote.user
