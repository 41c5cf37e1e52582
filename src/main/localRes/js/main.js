window.gameMainLoaded = true;
