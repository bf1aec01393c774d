showNotification("Welcome to the museum");
